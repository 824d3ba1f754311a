/*
 * Converts one argument according to the kind set at construction: kind 0 turns a Byte into a
 * two-digit uppercase hexadecimal string, and every other kind casts its argument to CallOutcome,
 * reads a static field of one owner class and yields null.
 */
package app.exoplayer;

import core.CallOutcome;

import instances.FirstCallbackOwner;
import instances.SecondCallbackOwner;
import instances.ThirdCallbackOwner;

import java.util.function.Function;

import univers.plus.com.MainActivity;

public final class ConverterFunction implements Function<Object, Object> {
    // Selects which conversion this instance performs.
    public final int kind;

    public ConverterFunction(int kind) {
        this.kind = kind;
    }

    @Override // Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                Byte b = (Byte) obj;
                b.byteValue();
                int i = MainActivity.initTrigger;
                // %02X pads to two digits and maps a negative Byte into 0 to 255, so 10 gives "0A"
                // and -1 gives "FF"; a non-Byte argument fails at the cast and a null one at
                // byteValue.
                return String.format("%02X", b);
            }
            case 1: {
                CallOutcome outcome = (CallOutcome) obj;
                return null;
            }
            case 2: {
                CallOutcome outcome = (CallOutcome) obj;
                int trigger = FirstCallbackOwner.initTrigger;
                return null;
            }
            case 3: {
                CallOutcome outcome = (CallOutcome) obj;
                int trigger = SecondCallbackOwner.initTrigger;
                return null;
            }
            // Every kind other than 0 to 3 lands here.
            default: {
                CallOutcome outcome = (CallOutcome) obj;
                int trigger = ThirdCallbackOwner.initTrigger;
                return null;
            }
        }
    }
}
