/*
 * Drives the interpreter's Scope with command trees and checks results that follow JavaScript
 * rules. Helpers wrap Java literals as Values, build CommandNodes named either by a Command's
 * numeric code or by a function name, and evaluate statements in order on one Scope, so a variable
 * declared by an earlier statement is seen by later ones. JUnit makes a new instance for each
 * test, so each test starts with a fresh Scope while the checks inside one test share it. QUOTE
 * wraps statements so that IF, SWITCH and the loops receive them unevaluated and run them
 * themselves.
 */
package app.utils;

import static com.google.android.gms.internal.measurement.Command.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ScriptEvent;
import com.google.android.gms.internal.measurement.ArrayValue;
import com.google.android.gms.internal.measurement.BooleanValue;
import com.google.android.gms.internal.measurement.Command;
import com.google.android.gms.internal.measurement.CommandNode;
import com.google.android.gms.internal.measurement.ControlValue;
import com.google.android.gms.internal.measurement.EventState;
import com.google.android.gms.internal.measurement.FunctionValue;
import com.google.android.gms.internal.measurement.NumberValue;
import com.google.android.gms.internal.measurement.StringValue;
import com.google.android.gms.internal.measurement.Value;
import interpreter.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class InterpreterTest {
    private final Scope scope = new Scope(new MultiRoleHolder(21));

    /**
     * Every number becomes a double NumberValue, so check(3, ...) compares against 3.0; an
     * argument that is not a Value, String, Boolean or Number throws ClassCastException here.
     */
    private static Value value(Object value) {
        if (value instanceof Value) {
            return (Value) value;
        }
        if (value instanceof String) {
            return new StringValue((String) value);
        }
        if (value instanceof Boolean) {
            return new BooleanValue((Boolean) value);
        }
        return new NumberValue(((Number) value).doubleValue());
    }

    private static CommandNode call(String name, Object... args) {
        List<Value> nodes = new ArrayList<>();
        for (Object arg : args) {
            nodes.add(value(arg));
        }
        return new CommandNode(name, nodes);
    }

    /**
     * A command is called through the string of its numeric code, the same path call uses for user
     * functions by name.
     */
    private static CommandNode op(Command command, Object... args) {
        return call(Integer.toString(command.code), args);
    }

    private static CommandNode get(String name) {
        return op(GET, name);
    }

    /**
     * Only the last statement's result is returned, or UNDEFINED when none is given; earlier
     * results are dropped but their effects on the scope remain.
     */
    private Value run(Value... statements) {
        Value result = Value.UNDEFINED;
        for (Value statement : statements) {
            result = scope.evaluate(statement);
        }
        return result;
    }

    /**
     * RETURN inside BLOCK or a loop yields a ControlValue; this unwraps the value it carries.
     */
    private Value returned(CommandNode statement) {
        return ((ControlValue) run(statement)).value;
    }

    /**
     * check(3, returned(...)) evaluates the unwrapped value again, which passes only because a
     * literal Value evaluates to itself.
     */
    private void check(Object expected, Value... statements) {
        assertEquals(value(expected), run(statements));
    }

    @Test
    public void arithmetic() {
        check(3, op(ADD, 1, 2));
        check("a1", op(ADD, "a", 1));
        check(-2, op(SUBTRACT, 5, 7));
        check(12, op(MULTIPLY, 3, 4));
        // Division by zero gives Infinity rather than throwing.
        check(Double.POSITIVE_INFINITY, op(DIVIDE, 1, 0));
        // The remainder takes the sign of the dividend: -7 % 3 is -1, not 2.
        check(-1, op(MODULUS, -7, 3));
        check(-4, op(NEGATE, 4));
        CommandNode increment = op(ASSIGN, "x", op(ADD, get("x"), 1));
        // POST_INCREMENT gets the read and the write as separate nodes: it returns x as read, 5,
        // and runs increment, leaving x at 6.
        check(5, op(VAR, "x"), op(ASSIGN, "x", 5), op(POST_INCREMENT, get("x"), increment));
        // PRE_INCREMENT returns what the assignment returns, so x goes from 6 to 7 and 7 comes
        // back.
        check(7, op(PRE_INCREMENT, increment));
        // Decrement mirrors this: 7 is returned while x becomes 6, then the pre form gives 5.
        check(7, op(POST_DECREMENT, get("x"), op(ASSIGN, "x", op(SUBTRACT, get("x"), 1))));
        check(5, op(PRE_DECREMENT, op(ASSIGN, "x", op(SUBTRACT, get("x"), 1))));
    }

    @Test
    public void bitwise() {
        check(2, op(BITWISE_AND, 6, 3));
        check(7, op(BITWISE_OR, 6, 3));
        check(5, op(BITWISE_XOR, 6, 3));
        check(-6, op(BITWISE_NOT, 5));
        // Shift counts are taken modulo 32, so shifting 1 by 33 shifts by 1 and gives 2.
        check(2, op(BITWISE_LEFT_SHIFT, 1, 33));
        // Signed right shift keeps the sign bit; the unsigned one fills with zeros, so -1 >>> 28
        // leaves the low four bits, 15.
        check(-4, op(BITWISE_RIGHT_SHIFT, -8, 1));
        check(15, op(BITWISE_UNSIGNED_RIGHT_SHIFT, -1, 28));
        // Operands wrap to 32 bits first: 4294967297 is 2^32 + 1, which becomes 1, and 1 & 1 is 1.
        check(1, op(BITWISE_AND, 4294967297.0, 1));
    }

    @Test
    public void comparisons() {
        // EQUALS converts as loose equality does: "1" becomes 1, and null equals undefined.
        check(true, op(EQUALS, "1", 1));
        check(true, op(EQUALS, op(NULL), op(UNDEFINED)));
        // An object compared with a string is converted to "[object Object]"; an object and a
        // function compare unequal.
        check(true, op(EQUALS, "[object Object]", op(CREATE_OBJECT)));
        check(false, op(EQUALS, op(CREATE_OBJECT), op(FN, "", op(QUOTE))));
        // true and "1" both convert to 1, so NOT_EQUALS is false.
        check(false, op(NOT_EQUALS, true, "1"));
        check(false, op(IDENTITY_EQUALS, "1", 1));
        check(true, op(IDENTITY_NOT_EQUALS, op(NULL), op(UNDEFINED)));
        check(true, op(LESS_THAN, 1, 2));
        check(false, op(LESS_THAN, "b", "a"));
        // Two strings compare by characters, so "10" < "9", but a string against a number compares
        // numerically, and 10 < 9 is false.
        check(true, op(LESS_THAN, "10", "9"));
        check(false, op(LESS_THAN, "10", 9));
        check(true, op(LESS_THAN_EQUALS, 2, 2));
        // "x" converts to NaN, and the comparison with NaN is false.
        check(false, op(LESS_THAN_EQUALS, 1, "x"));
        check(true, op(GREATER_THAN, 3, 2));
        check(false, op(GREATER_THAN_EQUALS, 1, 2));
    }

    @Test
    public void logicReturnsOperandsAndShortCircuits() {
        // Assigning an undeclared name throws, as the errors test shows, so these checks fail if
        // the right operand is ever evaluated.
        CommandNode fails = op(ASSIGN, "undeclared", 1);
        // AND returns the first falsy operand itself, 0 rather than false; OR returns the first
        // truthy one, and the empty string counts as falsy.
        check(0, op(AND, 0, fails));
        check("b", op(AND, 1, "b"));
        check("a", op(OR, "a", fails));
        check("b", op(OR, "", "b"));
        check(true, op(NOT, ""));
    }

    @Test
    public void control() {
        CommandNode setX = op(ASSIGN, "x", 1);
        // IF takes a condition and quoted then and else bodies; only the chosen body runs, so x is
        // 1 here and 2 after the next check.
        check(1, op(VAR, "x"), op(IF, true, op(QUOTE, setX), op(QUOTE, op(ASSIGN, "x", 2))), get("x"));
        check(2, op(IF, false, op(QUOTE, setX), op(QUOTE, op(ASSIGN, "x", 2))), get("x"));
        // With no else body and a false condition, IF gives UNDEFINED.
        check(Value.UNDEFINED, op(IF, false, op(QUOTE, setX)));
        check("no", op(TERNARY, 0, "yes", "no"));
        // A BREAK inside IF is passed up as Value.BREAK instead of being consumed, so an enclosing
        // loop or SWITCH can act on it.
        check(Value.BREAK, op(IF, true, op(QUOTE, op(BREAK))));
        check(Value.CONTINUE, op(CONTINUE));
        // BLOCK gives VAR its own scope: inside, x is set to 3 and returned, while the outer x
        // stays 2, as the next check shows.
        check(3, returned(op(BLOCK, op(VAR, "x"), op(ASSIGN, "x", 3), op(RETURN, get("x")))));
        check(2, get("x"));
        // QUOTE itself evaluates to an ArrayValue of its unevaluated arguments.
        check("q", ((ArrayValue) run(op(QUOTE, "q"))).get(0));
        check(Value.RETURN, op(RETURN));
    }

    /**
     * SWITCH takes the value, a quoted list of case values and a quoted list of CASE and DEFAULT
     * bodies matched by position: case 1 appends a, case 2 appends b and breaks, case 3 appends c,
     * default appends d.
     */
    private CommandNode switchOn(Object value) {
        CommandNode append = op(ASSIGN, "log", op(ADD, get("log"), "b"));
        return op(SWITCH, value, op(QUOTE, 1, 2, 3),
                op(QUOTE, op(CASE, op(QUOTE, op(ASSIGN, "log", op(ADD, get("log"), "a")))),
                        op(CASE, op(QUOTE, append, op(BREAK))),
                        op(CASE, op(QUOTE, op(ASSIGN, "log", op(ADD, get("log"), "c")))),
                        op(DEFAULT, op(QUOTE, op(ASSIGN, "log", op(ADD, get("log"), "d"))))));
    }

    @Test
    public void switchFallsThroughToBreakOrDefault() {
        // 1 runs case 1 and falls through into case 2, which breaks: "ab". 3 falls from case 3
        // into default: "cd". 9 matches nothing and runs only default. log is declared once by the
        // first VAR and reused.
        check("ab", op(VAR, "log"), op(ASSIGN, "log", ""), switchOn(1), get("log"));
        check("cd", op(ASSIGN, "log", ""), switchOn(3), get("log"));
        check("d", op(ASSIGN, "log", ""), switchOn(9), get("log"));
    }

    @Test
    public void loops() {
        CommandNode object = op(CREATE_OBJECT, "a", 1, "b", 2);
        CommandNode array = op(CREATE_ARRAY, 1, 2, 3);
        CommandNode add = op(ASSIGN, "s", op(ADD, get("s"), get("k")));
        // The FOR_IN forms bind k to each key in insertion order, giving "0" + "a" + "b"; FOR_OF
        // binds values, 1 + 2 + 3 = 6.
        check("0ab", op(VAR, "s", "k"), op(ASSIGN, "s", "0"), op(FOR_IN, "k", object, op(QUOTE, add)), get("s"));
        check("0ab", op(ASSIGN, "s", "0"), op(FOR_IN_CONST, "k", object, op(QUOTE, add)), get("s"));
        check("0ab", op(ASSIGN, "s", "0"), op(FOR_IN_LET, "k", object, op(QUOTE, add)), get("s"));
        check(6, op(ASSIGN, "s", 0), op(FOR_OF, "k", array, op(QUOTE, add)), get("s"));
        // add runs before the test, so k = 2 is added before BREAK stops the loop: 1 + 2 = 3.
        check(3, op(ASSIGN, "s", 0), op(FOR_OF_LET, "k", array, op(QUOTE, add, op(IF, op(EQUALS, get("k"), 2),
                op(QUOTE, op(BREAK))))), get("s"));
        // RETURN leaves on the first element and comes back wrapped in a ControlValue.
        check(1, returned(op(FOR_OF_CONST, "k", array, op(QUOTE, op(RETURN, get("k"))))));
        CommandNode addI = op(ASSIGN, "s", op(ADD, get("s"), get("i")));
        CommandNode iPlus = op(ASSIGN, "i", op(ADD, get("i"), 1));
        // FOR_LET takes quoted loop variable names, a condition, an update and a body; the body
        // breaks at i = 3, so s = 0 + 1 + 2 = 3.
        check(3, op(VAR, "i"), op(ASSIGN, "i", 0), op(ASSIGN, "s", 0), op(FOR_LET, op(QUOTE, "i"),
                op(LESS_THAN, get("i"), 5), iPlus, op(QUOTE, op(IF, op(EQUALS, get("i"), 3), op(QUOTE, op(BREAK))),
                        addI)), get("s"));
        // The third WHILE argument is false here, so the condition is tested first: i runs from 0
        // to 4 and s = 10.
        check(10, op(ASSIGN, "i", 0), op(ASSIGN, "s", 0), op(WHILE, op(LESS_THAN, get("i"), 5), iPlus, false,
                op(QUOTE, addI)), get("s"));
        // With true, the body runs once before the false condition stops the loop, adding i = 7 to
        // s.
        check(7, op(ASSIGN, "i", 7), op(ASSIGN, "s", 0), op(WHILE, false, iPlus, true, op(QUOTE, addI)), get("s"));
        // RETURN ends a WHILE whose condition is always true and carries 7 out.
        check(7, returned(op(WHILE, true, iPlus, false, op(QUOTE, op(RETURN, 7)))));
    }

    @Test
    public void functions() {
        // DEFINE_FUNCTION both registers sum by name and returns its FunctionValue; call("sum",
        // ...) then finds it the same way it finds a command.
        FunctionValue sum = (FunctionValue) run(op(DEFINE_FUNCTION, "sum", op(QUOTE, "a", "b"), op(RETURN, op(ADD, get("a"), get("b")))));
        assertEquals("sum", sum.name);
        check(5, call("sum", 2, 3));
        // A body without RETURN yields UNDEFINED.
        check(Value.UNDEFINED, op(DEFINE_FUNCTION, "none", op(QUOTE)), call("none"));
        // APPLY looks up the method named twice on o and calls it with the elements of the array
        // as arguments: 2 * 2 = 4.
        check(4, op(VAR, "o"), op(ASSIGN, "o", op(CREATE_OBJECT, "twice", op(FN, "", op(QUOTE, "v"),
                op(RETURN, op(MULTIPLY, get("v"), 2))))), op(APPLY, get("o"), "twice", op(CREATE_ARRAY, 2)));
    }

    @Test
    public void variables() {
        check(Value.UNDEFINED, op(VAR, "v"), get("v"));
        check(2, op(ASSIGN, "v", 2));
        check(8, op(CONST, "c", 8), get("c"));
        // Assigning a CONST throws IllegalStateException, while assigning an undeclared name
        // throws IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> run(op(ASSIGN, "c", 1)));
    }

    @Test
    public void data() {
        check(2, op(GET_PROPERTY, op(CREATE_ARRAY, 1, 2), 1));
        // An index past the end reads as UNDEFINED rather than throwing.
        check(Value.UNDEFINED, op(GET_PROPERTY, op(CREATE_ARRAY, 1, 2), 5));
        check(1, op(GET_PROPERTY, op(CREATE_OBJECT, "k", 1), "k"));
        check(3, op(GET_PROPERTY, "abc", "length"));
        check("b", op(GET_INDEX, "abc", 1));
        // Setting index 2 of an empty array leaves two empty slots, which join as empty strings
        // when added to "": ",,5".
        check(",,5", op(VAR, "a"), op(ASSIGN, "a", op(CREATE_ARRAY)), op(SET_PROPERTY, get("a"), 2, 5),
                op(ADD, get("a"), ""));
        check("v", op(ASSIGN, "a", op(CREATE_OBJECT)), op(SET_PROPERTY, get("a"), "p", "v"),
                op(GET_PROPERTY, get("a"), "p"));
        // Setting a property on null throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> run(op(SET_PROPERTY, op(NULL), "p", 1)));
        // TYPEOF gives "object" for both null and arrays.
        check("object", op(TYPEOF, op(NULL)));
        check("undefined", op(TYPEOF, op(UNDEFINED)));
        check("number", op(TYPEOF, 1));
        check("string", op(TYPEOF, "s"));
        check("boolean", op(TYPEOF, true));
        check("function", op(TYPEOF, op(FN, "", op(QUOTE))));
        check("object", op(TYPEOF, op(CREATE_ARRAY)));
        // EXPRESSION_LIST evaluates every item in order and returns the last, so the assignment
        // takes effect before a is read.
        check(3, op(EXPRESSION_LIST, 1, op(ASSIGN, "a", 3), get("a")));
    }

    @Test
    public void errors() {
        // The message names the command by its enum name, not its numeric code, with the expected
        // and found counts.
        assertEquals("CONTINUE operation requires 0 parameters found 1",
                assertThrows(IllegalArgumentException.class, () -> run(op(CONTINUE, 1))).getMessage());
        assertTrue(assertThrows(IllegalArgumentException.class, () -> run(op(ADD, 1))).getMessage().startsWith("ADD"));
        assertThrows(IllegalArgumentException.class, () -> run(op(ASSIGN, "nothing", 1)));
        assertEquals("Command not found: nothing",
                assertThrows(IllegalArgumentException.class, () -> run(call("nothing"))).getMessage());
        // CREATE_OBJECT needs key and value pairs, so an odd count throws; SWITCH needs its case
        // values quoted, and a plain 1 throws.
        assertThrows(IllegalArgumentException.class, () -> run(op(CREATE_OBJECT, "k")));
        assertThrows(IllegalArgumentException.class, () -> run(op(SWITCH, 1, 1, op(QUOTE))));
    }

    @Test
    public void callbacksKeepOrRollBackChanges() {
        // first and second are TreeMaps of FunctionValues keyed by number, filled here before
        // runCallbacks runs them on the event.
        MultiRoleHolder callbacks = new MultiRoleHolder(23);
        TreeMap<Integer, FunctionValue> before = (TreeMap) callbacks.first;
        TreeMap<Integer, FunctionValue> after = (TreeMap) callbacks.second;
        before.put(1, callback(op(SET_PROPERTY, get("e"), "x", 1), op(RETURN, 1)));
        before.put(2, callback(op(SET_PROPERTY, get("e"), "x", 2), op(RETURN, 2)));
        before.put(3, callback(op(SET_PROPERTY, get("e"), "y", 3)));
        after.put(1, callback(op(SET_PROPERTY, get("e"), "seen", op(GET_PROPERTY, get("e"), "x")), op(RETURN, 2)));
        ScriptEvent event = new ScriptEvent(new EventState());
        callbacks.runCallbacks(scope, event);
        // Of the first map, only callback 1's x = 1 survives; callback 2's x = 2 and callback 3's
        // y = 3 are absent. The second map's callback saw x as 1, and its seen entry is kept.
        assertEquals(Map.of("x", value(1), "seen", value(1)), event.state.values);
    }

    /**
     * Builds an unnamed function with one parameter, e, and the given body statements.
     */
    private FunctionValue callback(CommandNode... body) {
        List<Object> args = new ArrayList<>(List.of("", op(QUOTE, "e")));
        args.addAll(List.of(body));
        return (FunctionValue) run(op(FN, args.toArray()));
    }
}
