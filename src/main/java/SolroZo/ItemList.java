package SolroZo;

import java.util.ArrayList;

/** An ordered list of statement parts. */
public class ItemList<T> extends ArrayList<T> {
}
