// Stand-in for the game's OitStage (plain host stub).
package net.minecraft.client.renderer.oit;

public class OitStage {
}
