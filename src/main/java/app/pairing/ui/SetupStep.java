/*
 * Immutable value holding the three texts of one setup step, equal to another step when all three
 * fields are equal.
 */
package app.pairing.ui;

import app.common.Hashing;

import java.util.Objects;

public final class SetupStep {

    public final String kicker;

    public final String title;

    public final String body;

    public SetupStep(String kicker, String title, String body) {
        this.kicker = kicker;
        this.title = title;
        this.body = body;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SetupStep)) {
            return false;
        }
        SetupStep other = (SetupStep) o;
        if (!Objects.equals(kicker, other.kicker)) {
            return false;
        }
        if (!Objects.equals(title, other.title)) {
            return false;
        }
        if (!Objects.equals(body, other.body)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Unlike equals, which accepts null fields, this calls hashCode on kicker and body
        // directly, so both must be non-null; title is handed to Hashing.combine as is.
        int combined = Hashing.combine(kicker.hashCode() * 31, 31, title);
        return body.hashCode() + combined;
    }

    @Override
    public final String toString() {
        // The prefix up to "body=" is built here and passed to Hashing.finish together with body
        // and the closing parenthesis.
        return Hashing.finish(
                new StringBuilder("Step(kicker=").append(kicker).append(", title=").append(title).append(", body="),
                body,
                ")");
    }
}
