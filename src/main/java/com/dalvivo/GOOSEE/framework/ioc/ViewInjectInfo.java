/*
 * Pairs an injected value with a parent id, with equality and hashing defined over both fields so
 * instances can act as map keys or set entries.
 */
package com.dalvivo.GOOSEE.framework.ioc;

/**
 * view注解信息类
 *
 */
public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewInjectInfo)) return false;

        ViewInjectInfo that = (ViewInjectInfo) o;

        if (parentId != that.parentId) return false;
        // A null value is equal only to another null value, and parentId must match in either
        // case.
        if (value == null) {
            if (that.value != null)
                return false;
        } else if (!value.equals(that.value)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = value.hashCode();
        result = 31 * result + parentId;
        return result;
    }
}
