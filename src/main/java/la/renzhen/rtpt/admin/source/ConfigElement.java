/*
 * One configuration item, identified by env plus key. The no-argument constructor and the setters
 * let Jackson rebuild it from stored JSON.
 */
package la.renzhen.rtpt.admin.source;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigElement {
    private String key;
    private String value;
    private String env;
    private Date updateTime;
    private String info;
}
