/*
 * Numbers four web view styles, and valueOf(int) maps those numbers back to styles.
 */
package inappbrowser.kokosoft.com;

public enum WebStyle {

    kFloat(0),
    kFull(1), // full screen
    kFloatRight(2),
    kMainCityWeb(3),
    ;

    private int value;

    WebStyle(int value) {
        this.value = value;
    }

    /**
     * The numbers match the declaration order; any number outside 0 to 3 returns null rather than
     * throwing.
     */
    public static WebStyle valueOf(int value) {
        switch (value) {
            case 0:
                return kFloat;
            case 1:
                return kFull;
            case 2:
                return kFloatRight;
            case 3:
                return kMainCityWeb;
            default:
                return null;
        }
    }
}
