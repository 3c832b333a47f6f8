// Stand-in for Pufferfish's Skills: ConfigContext, what every config parser is handed (the callers use only its subtypes' members).
package net.puffish.skillsmod.api.config;

public interface ConfigContext {
}
