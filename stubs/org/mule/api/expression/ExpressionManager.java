/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api.expression;

import org.mule.api.MuleEvent;

/**
 * Knows a single expression, #[payload]; any other one is refused.
 */
public class ExpressionManager {

    public boolean isExpression(String value) {
        return value.startsWith("#[") && value.endsWith("]");
    }

    public Object evaluate(String expression, MuleEvent event) {
        if (!"#[payload]".equals(expression)) {
            throw new IllegalArgumentException("Unsupported expression: " + expression);
        }
        return event.getMessage().getPayload();
    }
}
