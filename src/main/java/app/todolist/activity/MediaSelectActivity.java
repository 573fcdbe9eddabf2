package app.todolist.activity;

import com.zhihu.matisse.ui.MatisseActivity;

/**
 * The app's media picker screen: the Matisse picker, opened by BaseActivity.pickMedia and
 * pickAllMedia with "load_type" (10002 pictures, 10001 videos, otherwise both). The picked items
 * come back under request code 10023.
 */
public class MediaSelectActivity extends MatisseActivity {
}
