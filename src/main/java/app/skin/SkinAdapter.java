/*
 * Plugs skin-aware holders into BaseListAdapter: every created holder is a SkinApplier around the
 * item view, and binding casts it back and hands it to the subclass's bindSkinHolder.
 */
package app.skin;

import android.view.View;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import skinholder.SkinApplier;

public abstract class SkinAdapter<D> extends BaseListAdapter<D> {

	@Override
	public ItemHolder createViewHolder(View view, int viewType) {
		return new SkinApplier(view);
	}

	@Override
	public void bindItem(ItemHolder holder, int position) {
		bindSkinHolder((SkinApplier)holder, position);
	}

	public abstract void bindSkinHolder(SkinApplier holder, int position);
}
