CREATE TABLE IF NOT EXISTS rtpt_config (
    item_env VARCHAR(64) NOT NULL,
    item_key VARCHAR(255) NOT NULL,
    item_value VARCHAR(4000),
    update_time TIMESTAMP NULL,
    item_info VARCHAR(255),
    PRIMARY KEY (item_env, item_key)
);
