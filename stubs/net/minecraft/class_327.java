// Stand-in for Minecraft's TextRenderer (class_327): only passed around.
package net.minecraft;

public class class_327 {}
