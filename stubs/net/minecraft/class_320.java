// Stand-in for Minecraft's Session (class_320): holds the access token it is given.
package net.minecraft;

public class class_320 {
    private final String accessToken;

    public class_320(String accessToken) { this.accessToken = accessToken; }

    public String method_1674() { return accessToken; }
}
