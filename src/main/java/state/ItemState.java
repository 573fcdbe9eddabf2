package state;

/**
 * Style state of an editor block (its typeface entry). The editor only passes it along and stores
 * it; the blocks keep it as given.
 */
public class ItemState {
}
