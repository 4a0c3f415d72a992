/*
 * Parses dot-separated version text into an int array and orders two versions part by part from
 * the left, treating a part the shorter one lacks as 0.
 */
package sh.lilith.lilithchat.react.loader;

/**
 * A bundle version of dot-separated numbers ("1.2.3"); missing parts count as 0.
 */
class Version implements Comparable<Version> {

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    static Version parse(String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("empty version");
        }
        // String.split drops trailing empty items, so "1.2." parses as 1.2, while an empty part
        // inside, as in "1..2", fails parseInt and is rejected.
        String[] items = text.split("\\.");
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                parts[i] = Integer.parseInt(items[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad version: " + text);
            }
        }
        return new Version(parts);
    }

    @Override
    public int compareTo(Version other) {
        // Example: 1.2 against 1.2.0 compares 1=1, 2=2, then 0=0 and gives 0; 1.10 against 1.9
        // gives 1, since 10 > 9 as numbers.
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                // Compares rather than subtracts, so only -1, 0 or 1 come back and large parts
                // cannot overflow.
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
