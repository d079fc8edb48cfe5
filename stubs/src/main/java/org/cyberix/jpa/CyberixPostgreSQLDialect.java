// Stand-in for the platform's PostgreSQL dialect: registers the HQL functions that read a custom-field value from
// the JSON text of cf_values, varcharFromJson(x.cfValues, CODE, type[, ...]) and booleanFromJson(x.cfValues, CODE,
// boolean, boolean).
package org.cyberix.jpa;

import java.util.List;

import org.hibernate.QueryException;
import org.hibernate.dialect.PostgreSQL10Dialect;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class CyberixPostgreSQLDialect extends PostgreSQL10Dialect {

    public CyberixPostgreSQLDialect() {
        super();
        registerFunction("varcharFromJson", new JsonValueFunction(StandardBasicTypes.STRING, null));
        registerFunction("booleanFromJson", new JsonValueFunction(StandardBasicTypes.BOOLEAN, "boolean"));
    }

    private static class JsonValueFunction implements SQLFunction {

        private final Type type;
        private final String cast;

        JsonValueFunction(Type type, String cast) {
            this.type = type;
            this.cast = cast;
        }

        @Override
        public boolean hasArguments() {
            return true;
        }

        @Override
        public boolean hasParenthesesIfNoArguments() {
            return true;
        }

        @Override
        public Type getReturnType(Type firstArgumentType, Mapping mapping) throws QueryException {
            return type;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public String render(Type firstArgumentType, List arguments, SessionFactoryImplementor factory) throws QueryException {
            if (arguments.size() < 3) {
                throw new QueryException("A JSON value function takes the column, the custom field code and its type");
            }
            String value = "(nullif(" + arguments.get(0) + ", '')::json->'" + arguments.get(1) + "'->0->>'" + arguments.get(2) + "')";
            return cast == null ? value : "(" + value + ")::" + cast;
        }
    }
}
