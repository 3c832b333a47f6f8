// Stand-in for Pufferfish's Skills: Problem, the readable description of what is wrong with a piece of config.
package net.puffish.skillsmod.api.util;

import java.util.Collection;
import java.util.stream.Collectors;

public final class Problem {
    private final String message;

    private Problem(String message) {
        this.message = message;
    }

    public static Problem message(String message) {
        return new Problem(message);
    }

    /** One problem holding every given problem's message, one per line. */
    public static Problem combine(Collection<Problem> problems) {
        return new Problem(problems.stream().map(Problem::toString).collect(Collectors.joining("\n")));
    }

    @Override
    public String toString() {
        return message;
    }
}
