package org.mule.twitter.processors;

import java.lang.invoke.MethodType;
import java.lang.reflect.Type;

import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.construct.FlowConstruct;
import org.mule.api.expression.ExpressionManager;

/**
 * Base of the message processors: holds what the host hands over and resolves attributes against
 * each event.
 *
 * @param <O> type of the module object the host configures
 */
public abstract class AbstractMessageProcessor<O> {

    private MuleContext muleContext;

    private FlowConstruct flowConstruct;

    /**
     * The config the host handed over, which the operations run through.
     */
    private O moduleObject;

    public void setMuleContext(MuleContext context) {
        this.muleContext = context;
    }

    public MuleContext getMuleContext() {
        return muleContext;
    }

    public void setFlowConstruct(FlowConstruct flowConstruct) {
        this.flowConstruct = flowConstruct;
    }

    /**
     * Set the config that the operations run through
     *
     * @param value Value to set
     */
    public void setModuleObject(O value) {
        this.moduleObject = value;
    }

    /**
     * Finds the config that the host handed over.
     *
     * @param moduleClass type of the config
     * @param shouldAutoCreate whether to create one when none was handed over; every processor
     *        passes false, and none is created here
     * @param event the event being processed
     * @return the config
     * @throws IllegalStateException when no config was handed over
     */
    protected O findOrCreate(Class<?> moduleClass, boolean shouldAutoCreate, MuleEvent event) {
        if (moduleObject == null) {
            throw new IllegalStateException("No " + moduleClass.getSimpleName() + " was configured");
        }
        return moduleObject;
    }

    /**
     * Resolves a raw attribute against the event and turns it into the expected type.
     *
     * @param muleContext context whose expression manager evaluates expressions
     * @param event the event being processed
     * @param expectedType declared type of the attribute; a primitive type comes back boxed
     * @param mimeType not used
     * @param source the literal or the expression; null stays null
     * @return the value, of the expected type
     * @throws IllegalArgumentException when the expression is refused or the value can't become
     *         that type
     */
    protected Object evaluateAndTransform(MuleContext muleContext, MuleEvent event, Type expectedType, String mimeType, Object source) {
        // Uses the muleContext parameter, which shadows the field.
        ExpressionManager expressionManager = muleContext.getExpressionManager();
        Object value = source;
        // Only a String of the form #[...] is evaluated. Anything else, such as a Double payload,
        // is taken as it is.
        if (source instanceof String && expressionManager.isExpression((String) source)) {
            value = expressionManager.evaluate((String) source, event);
        }
        // wrap() boxes a primitive, so long.class becomes Long.class and isInstance matches a
        // boxed value. expectedType must be a Class, or the cast throws ClassCastException.
        Class<?> target = MethodType.methodType((Class<?>) expectedType).wrap().returnType();
        if (value == null || target.isInstance(value)) {
            return value;
        }
        // Other values go through their text: the String "3" becomes Long 3, the Integer 7 reaches
        // a Long target as "7", and "three" throws NumberFormatException.
        String text = value.toString();
        if (target == String.class) {
            return text;
        } else if (target == Long.class) {
            return Long.valueOf(text);
        } else if (target == Integer.class) {
            return Integer.valueOf(text);
        } else if (target == Double.class) {
            return Double.valueOf(text);
        }
        // Any other target type, such as Boolean, is refused even when the text would parse.
        throw new IllegalArgumentException("Cannot turn " + text + " into " + target.getName());
    }

    /**
     * @param event the event whose message payload is replaced
     * @param payload the new payload
     */
    protected void overwritePayload(MuleEvent event, Object payload) {
        event.getMessage().setPayload(payload);
    }
}
