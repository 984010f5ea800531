/*
 * Holds three limits (wiki input size, ADF JSON size and ADF node count) and a policy that decides
 * whether exceeding them warns, throws, does both or does nothing. A value of 0 means unset, and
 * all three start unset under THROW_EXCEPTION.
 */
package com.atlassian.adf.wiki.context;

import java.util.Objects;
import java.util.OptionalInt;

public class Limits {
    private Policy policy;
    private int adfNodeCountLimit;
    private int adfJsonSizeLimit;
    private int wikiSizeLimit;

    Limits() {
        this.policy = Policy.THROW_EXCEPTION;
        this.adfNodeCountLimit = 0;
        this.adfJsonSizeLimit = 0;
        this.wikiSizeLimit = 0;
    }

    Limits(final Limits proto) {
        this.policy = proto.policy;
        this.adfNodeCountLimit = proto.adfNodeCountLimit;
        this.adfJsonSizeLimit = proto.adfJsonSizeLimit;
        this.wikiSizeLimit = proto.wikiSizeLimit;
    }

    public Policy policy() {
        return this.policy;
    }

    public Limits policy(final Policy policy) {
        this.policy = Objects.requireNonNull(policy, "policy");
        return this;
    }

    public OptionalInt wikiSizeLimit() {
        return opt(this.wikiSizeLimit);
    }

    public Limits wikiSizeLimit(final int wikiSizeLimit) {
        this.wikiSizeLimit = positiveOrUnset(wikiSizeLimit);
        return this;
    }

    public OptionalInt adfNodeCountLimit() {
        return opt(this.adfNodeCountLimit);
    }

    public Limits adfNodeCountLimit(final int adfNodeCountLimit) {
        this.adfNodeCountLimit = positiveOrUnset(adfNodeCountLimit);
        return this;
    }

    public OptionalInt adfJsonSizeLimit() {
        return opt(this.adfJsonSizeLimit);
    }

    public Limits adfJsonSizeLimit(final int adfJsonSizeLimit) {
        this.adfJsonSizeLimit = positiveOrUnset(adfJsonSizeLimit);
        return this;
    }

    /**
     * Clamps negatives to 0, so a limit of -5 is stored as 0 and reads as unset.
     */
    private static int positiveOrUnset(final int value) {
        return Math.max(value, 0);
    }

    /**
     * Reports empty when the policy is DISABLED or the value is 0. Under DISABLED a stored limit
     * of 500 is kept but hidden, and switching to another policy shows it again.
     */
    private OptionalInt opt(final int value) {
        return this.policy.isDisabled() || value <= 0 ? OptionalInt.empty() : OptionalInt.of(value);
    }

    /**
     * WARN_AND_THROW_EXCEPTION answers true to both shouldWarn and shouldThrow, while DISABLED
     * answers false to both.
     */
    public enum Policy {
        DISABLED,
        WARN_ONLY,
        THROW_EXCEPTION,
        WARN_AND_THROW_EXCEPTION;

        public boolean isDisabled() {
            return this == DISABLED;
        }

        public boolean shouldWarn() {
            return this == WARN_ONLY || this == WARN_AND_THROW_EXCEPTION;
        }

        public boolean shouldThrow() {
            return this == THROW_EXCEPTION || this == WARN_AND_THROW_EXCEPTION;
        }
    }
}
