/*
 * Checks what GeneratedMessageDefault.dynamicMethod returns for operation codes 1 to 6 when given
 * a null argument.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GeneratedMessageDefaultTest {

    @Test
    public void dynamicMethodAnswersEachOperation() {
        final GeneratedMessageDefault message = new GeneratedMessageDefault();
        // Code 6 gives the default instance used by the checks below. Code 3's layout and code 5's
        // parser hold that instance, code 4 gives another object, code 1 gives the byte 1, and
        // code 2 gives null.
        final GeneratedMessageBase defaultInstance = (GeneratedMessageBase) message.dynamicMethod(6, null);
        assertEquals((byte) 1, message.dynamicMethod(1, null));
        assertSame(defaultInstance, ((MessageLayout) message.dynamicMethod(3, null)).defaultInstance);
        assertNotSame(defaultInstance, message.dynamicMethod(4, null));
        assertSame(defaultInstance, ((MessageParser) message.dynamicMethod(5, null)).defaultInstance);
        assertSame(defaultInstance, message.dynamicMethod(6, null));
        assertNull(message.dynamicMethod(2, null));
    }
}
