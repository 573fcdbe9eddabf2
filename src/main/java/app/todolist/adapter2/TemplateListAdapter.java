/*
 * Shows task templates as rows with an icon and name, each row click reporting its template and
 * the position from the last bind to itemClickListener when one is set.
 */
package app.todolist.adapter2;

import android.view.View;

import app.adapter.BaseListAdapter;
import app.adapter.ItemHolder;

import template.TaskTemplate;

import todolist.futuredynamicapps.dailyplanner.todo.reminders.R;

public class TemplateListAdapter extends BaseListAdapter<TaskTemplate> {

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_task_tpl;
    }

    @Override
    public void bindItem(ItemHolder holder, int position) {
        TaskTemplate template = getItem(position);
        holder.setImageResById(R.id.tpl_icon, template.getIconRes());
        holder.bindTextById(R.id.tpl_name, template.getName());
        // The listener receives the position captured at bind time, not the row's current one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(template, position);
                }
            }
        });
    }
}
