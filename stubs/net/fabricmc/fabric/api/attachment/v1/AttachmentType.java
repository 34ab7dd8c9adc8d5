// Stand-in for the mod loader's AttachmentType (host API, small working replacement).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

/** A kind of data attached to a game object; persistent when it has a codec. */
public record AttachmentType<A>(Identifier identifier, Codec<A> persistenceCodec) {
    public boolean isPersistent() {
        return persistenceCodec != null;
    }
}
