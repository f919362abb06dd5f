// Stand-in for the Flutter engine class MethodCall, written for this project; not the real engine.
package io.flutter.plugin.common;

import java.util.Map;

/** A method call sent over a {@link MethodChannel}: a method name and its arguments. */
public final class MethodCall {
    /** Name of the called method. */
    public final String method;

    /** Arguments as sent by the caller, or {@code null}. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns the value for {@code key} when the arguments are a map, or {@code null} when there
     * are no arguments.
     *
     * @throws ClassCastException if the arguments are neither {@code null} nor a map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter also reads JSONObject arguments; this stub accepts only a map.
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("Arguments of '" + method + "' are not a map: "
                + arguments.getClass().getName());
    }
}
