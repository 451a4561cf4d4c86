package com.vallalor.grpc.clientbuilder;

import com.google.protobuf.Message;
import com.vallalor.grpc.conversion.ConversionUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates a request for the case where {@link GrpcRemotableParam} annotations
 * are present on method parameters.
 *
 */
class RequestGeneratorFromParamAnnotations implements IRequestGenerator {

    /**
     * Prototype builder. It is cloned on every generate call and never populated itself.
     */
    private final Message.Builder m_builder;
    /**
     * One setter per method parameter, in declaration order, so entry i sets the field for
     * args[i].
     */
    private final List<Method> m_paramSetterMethods = new ArrayList<>();
    private final GrpcRemotableMethod m_methodAnnotation;

    /** True if any parameters have GrpcRemotableParam annotations or a request message class is given **/
    static boolean isApplicable(Method m, GrpcRemotableMethod methodAnnotation) {
        final boolean hasRemoteParams =
                Stream.of(m.getParameters())
                        .anyMatch(param -> null != param.getAnnotation(GrpcRemotableParam.class));

        // A requestMessageClass alone makes this generator apply, but the constructor still
        // requires every parameter to be annotated.
        return hasRemoteParams || void.class != methodAnnotation.requestMessageClass();
    }

    RequestGeneratorFromParamAnnotations(Class clazz, Method m, GrpcRemotableMethod methodAnnotation, Class requestMessageClass, String requestName) {
        this.m_methodAnnotation = methodAnnotation;

        // void.class means not set. A set class must be the expected request class or a subtype,
        // and it then replaces that class so the builder is created from it.
        if(void.class != methodAnnotation.requestMessageClass()) {
            if(!requestMessageClass.isAssignableFrom(methodAnnotation.requestMessageClass()))
                throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "', but was " +
                    "used with an incompatible requestMessageClass for the request method '" + requestName + "'.  Expected class: " +
                    requestMessageClass.getName());

            requestMessageClass = methodAnnotation.requestMessageClass();
        }

        // Verify that we can create a message builder from the type represented by the parameter
        try {
            // Uses the static newBuilder() of protobuf-generated message classes. Any reflective
            // failure becomes IllegalStateException.
            m_builder = (Message.Builder) requestMessageClass.getMethod("newBuilder").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "', but " +
                "failed to instantiate the message builder for the request method '" + requestName + "'.", e);
        }

        // Identify the setter method for each parameter, failing if none found (or more than one found)
        // By processing parameters in order, we simplify calling the setter methods
        for (Parameter param : m.getParameters()) {
            // Every parameter must be annotated, not just some. One unannotated parameter fails
            // construction.
            GrpcRemotableParam paramAnnotation = param.getAnnotation(GrpcRemotableParam.class);
            if (null == paramAnnotation)
                throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "' and " +
                    "method '" + m.getName() + "' where parameter " + param.getName() + " was not annotated.");

            try {
                // Find the setter method in the builder for the path identified in the paramAnnotation
                String setterMethodName = ConversionUtils.getProtobufFieldSetterMethodName(paramAnnotation.value(), m_builder);
                Method paramSetterMethod = getSetterMethodByName(m_builder.getClass(), setterMethodName);

                // Track these args so we can more easily invoke the target request setter methods later
                m_paramSetterMethods.add(paramSetterMethod);
            } catch (Exception e) {
                throw new IllegalStateException("ProxyClient was used with class '" + clazz.getName() + "' and method '" + m.getName() + "', " +
                    "but the field '" + paramAnnotation.value() + "' could not be found on the message builder.", e);
            }
        }
    }

    /**
     * Exactly one candidate must remain, and zero or several throw. Excluding Builder-typed
     * parameters drops the builder-taking setter overloads protobuf generates next to the value
     * setter.
     */
    private Method getSetterMethodByName(Class clazz, String name) {
        // Find setter method candidates - matches name, has one parameter and not a protobuf Builder-type
        Method[] methods = clazz.getMethods();
        List<Method> matchingMethods = Arrays.stream(methods)
            .filter(
                // Has the right name, has one parameter, and that parameter is not a protobuf builder
                m -> name.equals(m.getName()) && 1 == m.getParameterCount() && !Message.Builder.class.isAssignableFrom(m.getParameters()[0].getType()))
            .collect(Collectors.toList());

        // Ensure it's unambiguous
        if (1 == matchingMethods.size())
            return matchingMethods.get(0);

        throw new IllegalStateException("ProxyClient tried to find a single method '" + name + "' in class '" + clazz.getName() + "', " +
            "but " + matchingMethods.size() + " matches were found.");
    }

    /** Generate a message with all values populated from {@code args} **/
    @Override
    public Message generate(Object... args) throws Exception {
        // Cloning keeps m_builder empty, so values set in one call never carry into the next.
        Message.Builder builder = m_builder.clone();

        // If method has arguments with GrpcRemote annotations, map non-null values to request builder fields
        if (null != args) {
            for (int i = 0; i < args.length; i++) {
                Object value = args[i];
                // A null argument is skipped, leaving that field unset in the built message.
                if (null != value) {
                    // Convert user-supplied args to requisite ProtoBuf types, if possible
                    if(ConversionUtils.isConvertibleToProtoBuf(value))
                        value = ConversionUtils.convertJavaToProtoBuf(value);

                    // Set the field value on the request builder, ignore any setter method return values
                    m_paramSetterMethods.get(i).invoke(builder, value);
                }
            }
        }

        return builder.build();
    }
}
