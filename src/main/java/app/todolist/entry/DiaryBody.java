package app.todolist.entry;

import android.os.Parcelable;

/**
 * One block of a note's body: DiaryBodyText or DiaryBodyImage. Each subclass keeps a "type" field
 * ("text" / "image") by which TaskBean's Gson adapters pick the class again when reading.
 */
public abstract class DiaryBody implements Parcelable {
}
