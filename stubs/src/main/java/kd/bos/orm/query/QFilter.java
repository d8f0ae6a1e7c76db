/*
 * Stand-in of the host platform's query filter, evaluated in memory against rows. A row matches
 * by folding left to right: this filter's own condition, then each nest with its AND or OR.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Only the operators "=", "!=", "in", ">=" and "<=" are evaluated; test throws
 * UnsupportedOperationException for any other, while the platform's QFilter also takes operators
 * such as ">", "<", "like" and "not in".
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(filter, "AND"));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(filter, "OR"));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The nests of this filter; with deep, the nests of the nested filters follow each one. */
    public List<QFilterNest> getNests(boolean deep) {
        List<QFilterNest> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            list.add(nest);
            if (deep) {
                list.addAll(nest.getFilter().getNests(true));
            }
        }
        return list;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject row) {
        boolean result = matchCondition(row);
        for (QFilterNest nest : nests) {
            boolean nested = nest.getFilter().match(row);
            result = "OR".equals(nest.op) ? result || nested : result && nested;
        }
        return result;
    }

    private boolean matchCondition(DynamicObject row) {
        List<Object> actuals = property.matches("\\d+")
                ? Collections.singletonList(Long.valueOf(property)) : values(row, property);
        if (actuals.isEmpty()) {
            actuals = Collections.singletonList(null);
        }
        boolean negative = "!=".equals(cp);
        for (Object actual : actuals) {
            if (test(actual) != negative) {
                return true;
            }
        }
        return false;
    }

    /** The condition as a positive test: "!=" is negated by the caller. */
    private boolean test(Object actual) {
        switch (cp) {
            case "=":
            case "!=":
                return same(actual, value);
            case "in":
                return candidates().stream().anyMatch(candidate -> same(actual, candidate));
            case ">=":
            case "<=":
                return compare(normalize(actual), normalize(value));
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> candidates() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** Null never compares; values of one comparable kind (numbers, dates, text) compare by order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean compare(Object left, Object right) {
        if (left == null || right == null) {
            return false;
        }
        int order = ((Comparable) left).compareTo(right);
        return ">=".equals(cp) ? order >= 0 : order <= 0;
    }

    /** An unset value compares as 0 against a number, as getLong reads it. */
    private static boolean same(Object actual, Object expected) {
        if (actual == null && expected instanceof Number) {
            actual = 0L;
        }
        return Objects.equals(normalize(actual), normalize(expected));
    }

    /** References compare by their id; integral numbers of any box compare as longs. */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** Every value a path reaches; a path through a collection reaches each of its rows. */
    private static List<Object> values(DynamicObject row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                if (item instanceof Collection) {
                    for (Object element : (Collection<?>) item) {
                        next.add(((DynamicObject) element).get(segment));
                    }
                } else if (item instanceof DynamicObject) {
                    next.add(((DynamicObject) item).get(segment));
                } else if (item instanceof Number && "id".equals(segment)) {
                    next.add(item);
                }
            }
            current = next;
        }
        List<Object> leaves = new ArrayList<>();
        for (Object item : current) {
            if (item instanceof Collection) {
                leaves.addAll((Collection<?>) item);
            } else {
                leaves.add(item);
            }
        }
        return leaves;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.op).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    public static class QFilterNest {

        private final QFilter filter;
        private final String op;

        QFilterNest(QFilter filter, String op) {
            this.filter = filter;
            this.op = op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
