/*
 * Spring Boot entry point that the tests start. Its package lies outside the admin packages, so
 * component scanning finds none of the admin classes.
 */
package la.renzhen.rtpt.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用，只依赖本starter
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
