/*
 * Keeps the first four lines of its text and prints them back joined by line breaks.
 */
package unnamed;

/**
 * One proprietary function: the four lines that start the text it is given. Its text form is
 * those four lines joined by newlines, as ProprietaryFunctions writes them.
 */
public class ProprietaryFunction {

    public final String[] lines = new String[4];

    public ProprietaryFunction(String rest) {
        // With limit five, any later lines stay in a fifth part that is dropped; absent lines
        // become empty strings.
        String[] parts = rest.split("\n", 5);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = i < parts.length ? parts[i] : "";
        }
    }

    @Override
    public String toString() {
        return String.join("\n", lines);
    }
}
