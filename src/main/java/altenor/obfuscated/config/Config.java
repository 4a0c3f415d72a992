/*
 * Holds the process-wide support settings in one lazily created instance. The FAQ reads its
 * locale, which starts as the device default.
 */
package altenor.obfuscated.config;

import java.util.Locale;

/**
 * 客服配置
 */
public class Config {

    private static Config instance;

    /**
     * app语言，FAQ按它选择文章语言
     */
    public Locale locale = Locale.getDefault();

    private Config() {
    }

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }
}
