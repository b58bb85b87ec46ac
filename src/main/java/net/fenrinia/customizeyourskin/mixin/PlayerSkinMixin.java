/*
 * Mixin into class_742 that runs at the head of method_52814. It replaces the result only when
 * CustomizeYourSkinClient.customSkinId is set and this instance's method_5667 equals that of
 * class_310.method_1551().field_1724. Any other instance, or a null id or field_1724, falls
 * through to the original method.
 */
package net.fenrinia.customizeyourskin.mixin;

import net.fenrinia.customizeyourskin.CustomizeYourSkinClient;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public class PlayerSkinMixin {
    @Inject(method = "method_52814", at = @At("HEAD"), cancellable = true)
    private void injectCustomSkin(CallbackInfoReturnable<class_8685> info) {
        // The double cast through Object is needed because the compiler does not know that this
        // mixin class is applied to class_742.
        class_742 player = (class_742) (Object) this;
        class_310 client = class_310.method_1551();

        if (CustomizeYourSkinClient.customSkinId != null &&
                client.field_1724 != null &&
                player.method_5667().equals(client.field_1724.method_5667())) {

            // Only the id, the stored model and the final true are supplied, and the three middle
            // components are null.
            class_8685 customTextures = new class_8685(
                    CustomizeYourSkinClient.customSkinId,
                    null,
                    null,
                    null,
                    CustomizeYourSkinClient.customSkinModel,
                    true
            );

            // setReturnValue cancels the injected method, so its original body does not run for a
            // matching instance.
            info.setReturnValue(customTextures);
        }
    }
}
