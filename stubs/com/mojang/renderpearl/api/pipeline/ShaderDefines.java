// Stand-in for the game's ShaderDefines (plain host stub).
package com.mojang.renderpearl.api.pipeline;

import java.util.Map;
import java.util.Set;

public record ShaderDefines(Map<String, String> values, Set<String> flags) {
}
