-- The inventory technical parameters (key/value), with the upgrade flags of the preset report configurations.
CREATE TABLE IF NOT EXISTS t_im_invdbparam (
    fkey VARCHAR(100) PRIMARY KEY,
    fvalue VARCHAR(255)
);
MERGE INTO t_im_invdbparam KEY (fkey) VALUES
    ('im_realbal_conf_wbs', '0'),
    ('im_detail_conf_wbs', '0'),
    ('im_shelf_life_wbs', '0'),
    ('im_dull_conf_wbs', '0'),
    ('im_sum_conf_wbs', '0'),
    ('im_age_conf_wbs', '0');
