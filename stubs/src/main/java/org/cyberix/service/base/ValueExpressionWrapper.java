// Stand-in for the platform class org.cyberix.service.base.ValueExpressionWrapper: evaluates an EL expression
// (e.g. "Invoice #{invoice.code}") with the given variables, through the javax EL implementation.
package org.cyberix.service.base;

import java.util.Map;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;

public class ValueExpressionWrapper {

    private static final ExpressionFactory FACTORY = ExpressionFactory.newInstance();

    private ValueExpressionWrapper() {
    }

    /** The value of the expression, coerced to the class; null for a null expression. */
    public static Object evaluateExpression(String expression, Map<Object, Object> userMap, Class<?> resultClass) {
        if (expression == null) {
            return null;
        }
        StandardELContext context = new StandardELContext(FACTORY);
        if (userMap != null) {
            userMap.forEach((name, value) -> context.getVariableMapper().setVariable(String.valueOf(name),
                    FACTORY.createValueExpression(value, Object.class)));
        }
        return FACTORY.createValueExpression(context, expression, resultClass).getValue(context);
    }
}
