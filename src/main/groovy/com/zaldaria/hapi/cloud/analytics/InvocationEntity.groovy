/*
 * Value key for the metrics map: two entities are equal when class name and method name both
 * match, nulls included, and the hash combines both names.
 */
package com.zaldaria.hapi.cloud.analytics

class InvocationEntity {
    String className
    String methodName

    InvocationEntity(String className, String methodName) {
        this.className = className
        this.methodName = methodName
    }

    @Override
     boolean equals(o) {
        if (this.is(o)) return true
        if (getClass() != o?.getClass()) return false

        InvocationEntity that = (InvocationEntity) o

        if (className != that.className) return false
        if (methodName != that.methodName) return false

        return true
    }

    @Override
     int hashCode() {
        int result = 0
        result = (className != null ? className.hashCode() : 0)
        // The hash is 31 times the class name hash plus the method name hash, with null names
        // counting as 0.
        result = 31 * result + (methodName != null ? methodName.hashCode() : 0)
        return result
    }

    @Override
     String toString() {
        return className + ':' + methodName
    }
}
