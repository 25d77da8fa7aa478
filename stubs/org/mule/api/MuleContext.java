/* Stand-in for the host runtime's API: only what the processors and the example call. */
package org.mule.api;

import org.mule.api.expression.ExpressionManager;

public class MuleContext {

    private final ExpressionManager expressionManager = new ExpressionManager();

    public ExpressionManager getExpressionManager() {
        return expressionManager;
    }
}
