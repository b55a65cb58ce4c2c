package com.taltato.api.view.date;

/**
 * Wheel adapter interface. Implement the interface to provide items for wheel view.
 * <p>1. getItemsCount() method returns item from items collection:<br><code>public int getItemsCount() {<br>&nbspreturn items.length;<br>}</code>
 * <p>2. getItem() method returns null if you do not want to show any item in the specified position:<br><code>public String getItem(int index) {<br>&nbspreturn (index &gt; 0 &amp;&amp; index &lt; 10) ? items[index] : null;<br>}</code>
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel item size.
     * @return the maximum item length or -1 if no items
     */
    int getMaximumLength();
}
