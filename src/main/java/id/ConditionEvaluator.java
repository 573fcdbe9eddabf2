/*
 * A recursive-descent parser that evaluates as it reads. evaluate resets the cursor, then parseOr
 * calls parseAnd, which calls parseComparison, parseUnary and parsePrimary in turn, so || binds
 * loosest and ! binds tightest. Values pass between levels as Double or Boolean and become
 * booleans only where an operator needs one. The input and cursor live in fields, so one instance
 * handles one evaluation at a time.
 */
package id;

/**
 * Evaluates a boolean condition such as "125>=120 && 125<200". Supports decimal numbers, the
 * literals true and false, the comparisons &gt; &gt;= &lt; &lt;= == !=, the operators !, &amp;&amp;
 * and ||, and parentheses. A number on its own counts as true when it is not 0. Malformed input
 * throws IllegalArgumentException.
 */
public class ConditionEvaluator {

    /**
     * expr and pos hold the input and read position of the current evaluate call; every parse
     * method advances pos past what it reads.
     */
    private String expr;
    private int pos;

    public boolean evaluate(String expression) {
        expr = expression;
        pos = 0;
        Object value = parseOr();
        skipSpaces();
        // Leftover text means parsing stopped early. For example, "1 < 2 < 3" reads 1<2 and then
        // fails here at the second '<', because comparisons do not chain.
        if (pos != expr.length()) {
            throw new IllegalArgumentException("Unexpected '" + expr.charAt(pos) + "' at " + pos);
        }
        return toBoolean(value);
    }

    private Object parseOr() {
        Object left = parseAnd();
        while (consume("||")) {
            // The right side is always parsed, even when the left is already true, because its
            // text must be consumed before the cursor can move on.
            boolean right = toBoolean(parseAnd());
            left = toBoolean(left) || right;
        }
        return left;
    }

    private Object parseAnd() {
        Object left = parseComparison();
        while (consume("&&")) {
            boolean right = toBoolean(parseComparison());
            left = toBoolean(left) && right;
        }
        return left;
    }

    private Object parseComparison() {
        Object left = parseUnary();
        // Two-character operators are tried before > and <, so ">=" is not read as ">" followed by
        // a stray "=".
        String[] ops = {">=", "<=", "==", "!=", ">", "<"};
        for (String op : ops) {
            // The first operator that matches returns, so one level holds at most one comparison.
            // When none matches, the operand passes up unchanged.
            if (consume(op)) {
                Object right = parseUnary();
                // A Boolean on either side allows only == and !=, with any number turned into a
                // boolean first: "true == 5" is true, while "true > 1" throws.
                if (left instanceof Boolean || right instanceof Boolean) {
                    boolean l = toBoolean(left), r = toBoolean(right);
                    if ("==".equals(op)) return l == r;
                    if ("!=".equals(op)) return l != r;
                    throw new IllegalArgumentException("Operator " + op + " needs numbers");
                }
                // Anything that is not a Boolean here is a Double, so the casts hold. For example,
                // "125>=120" gives a positive cmp, so >= returns true.
                int cmp = Double.compare((Double) left, (Double) right);
                switch (op) {
                    case ">=": return cmp >= 0;
                    case "<=": return cmp <= 0;
                    case "==": return cmp == 0;
                    case "!=": return cmp != 0;
                    case ">": return cmp > 0;
                    default: return cmp < 0;
                }
            }
        }
        return left;
    }

    private Object parseUnary() {
        skipSpaces();
        // A '!' that begins "!=" is left for parseComparison. Otherwise it negates the next unary,
        // so "!!1" is true.
        if (pos < expr.length() && expr.charAt(pos) == '!' && !expr.startsWith("!=", pos)) {
            pos++;
            return !toBoolean(parseUnary());
        }
        return parsePrimary();
    }

    private Object parsePrimary() {
        skipSpaces();
        if (consume("(")) {
            Object value = parseOr();
            if (!consume(")")) {
                throw new IllegalArgumentException("Missing ')' at " + pos);
            }
            return value;
        }
        if (consume("true")) return Boolean.TRUE;
        if (consume("false")) return Boolean.FALSE;
        int start = pos;
        // One leading sign is allowed, so "-3" reads as a number; a sign or '.' on its own is
        // caught below.
        if (pos < expr.length() && (expr.charAt(pos) == '-' || expr.charAt(pos) == '+')) pos++;
        while (pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')) {
            pos++;
        }
        // start == pos means no number characters were read; a single character that is not a
        // digit means a lone sign or dot. A malformed run such as "1.2.3" fails in parseDouble
        // with NumberFormatException, which is itself an IllegalArgumentException.
        if (start == pos || (pos - start == 1 && !Character.isDigit(expr.charAt(start)))) {
            throw new IllegalArgumentException("Number expected at " + start);
        }
        return Double.parseDouble(expr.substring(start, pos));
    }

    private boolean consume(String token) {
        skipSpaces();
        // The token must start at pos, after any spaces; what follows it is not checked.
        if (expr.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos))) {
            pos++;
        }
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any number other than 0 is true. -0.0 also counts as false, because != compares the
        // values.
        return ((Double) value) != 0d;
    }
}
