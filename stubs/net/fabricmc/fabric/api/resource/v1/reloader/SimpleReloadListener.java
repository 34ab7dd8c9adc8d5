// Stand-in for the mod loader's SimpleReloadListener (host API, small working replacement).
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/** A reload listener that prepares a value and then applies it. */
public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(PreparableReloadListener.SharedState store);

    protected abstract void apply(T prepared, PreparableReloadListener.SharedState store);

    @Override
    public void reload(PreparableReloadListener.SharedState store) {
        apply(prepare(store), store);
    }
}
