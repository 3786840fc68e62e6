/*
 * Lets Retrofit service methods return Optional types: the factory claims only Optional response
 * types and wraps whichever converter Retrofit has for the inner type.
 */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

import okhttp3.ResponseBody;

/**
 * Converter factory that wraps the converted response body in an {@link Optional}.
 */
public final class OptionalBodyConverterFactory extends Converter.Factory {

    /**
     * Package-private, so only code in the retrofit2 package can create it.
     */
    OptionalBodyConverterFactory() {}

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {

        // Returning null tells Retrofit this factory does not handle the type, so it tries the
        // next factory.
        if (Converter.Factory.getRawType(type) != Optional.class) {
            return null;
        } else {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // For Optional<? extends Foo> this yields Foo.
            Type dataType = Converter.Factory.getParameterUpperBound(0, parameterizedType);
            Converter<ResponseBody, ?> delegate = retrofit.responseBodyConverter(dataType, annotations);
            return new OptionalBodyConverter(delegate);
        }
    }

    static final class OptionalBodyConverter implements Converter<ResponseBody, Optional> {
        private final Converter delegate;

        OptionalBodyConverter(Converter delegate) {
            this.delegate = delegate;
        }

        public Optional toOptional(ResponseBody value) throws IOException {
            // A null from the delegate becomes an empty Optional.
            return Optional.ofNullable(delegate.convert(value));
        }

        @Override
        public Optional convert(ResponseBody value) throws IOException {
            return toOptional(value);
        }
    }
}
