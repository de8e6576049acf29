package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * A navigation menu item.
 */
class SCNavigationItem(
    /**
     * Identification key of this navigation menu item.
     */
    val key: String?,
    /**
     * Link to navigate to if this item is selected.
     */
    val link: String?,
    /**
     * Type of this item.
     */
    val type: Type,
    list: MutableList<SCNavigationItem>?
) {

    /**
     * Child items.
     */
    var children: MutableList<SCNavigationItem> = ArrayList()

    /**
     * Expanded state decides which children the row lookups below treat as visible rows.
     */
    var isExpanded: Boolean = false
    var isSelected: Boolean = false

    /**
     * Shorthand for a CHILD item with no children.
     */
    constructor(key: String?, link: String?) : this(key, link, Type.CHILD, null)

    init {
        // A null list gets a fresh empty list. A non-null list is kept as the same instance, so
        // changes through either reference show in both.
        children = list ?: ArrayList()
    }
    /**
     * Returns `true` if instances of `SCNavigationItem`
     * are equal.
     *
     * @param item `SCNavigationItem`.
     * @return `true` if items are equal, otherwise `false`.
     */
    fun equals(item: SCNavigationItem): Boolean {
        // This overloads rather than overrides Any.equals, so == and collection lookups still use
        // identity. Type, isExpanded and isSelected are not compared.
        if (this.key != item.key ||
            this.link != item.link
        ) {
            return false
        }
        // Children are compared pairwise in order, recursing through the whole subtree. Equal
        // sizes keep item.children[i] in range.
        if (children.size != item.children.size) {
            return false
        }
        if (!children.isEmpty()) {
            var i = 0
            while (i < children.size) {
                if (!children[i].equals(item.children[i])) {
                    return false
                }
                i++
            }
        }
        return true
    }

    /**
     * Returns `true` if this item has child items.
     *
     * @return `true` if this item has child items, otherwise `false`.
     */
    fun hasChildren(): Boolean {
        return children != null && !children.isEmpty()
    }

    /**
     * Returns a string representation of this navigation item.
     *
     * @return the string representation.
     */
    override fun toString(): String {
        var result = "{\n  key: " + key + ", \n  link: " + link + ", \n  children:"
        for (child in children) {
            // Child strings are appended with no separator between them.
            result += child.toString()
        }
        result += "\n}"
        return result
    }

    /**
     * Type of a navigation menu item.
     */
    enum class Type {

        /**
         * Navigation item is a top level item.
         */
        TOP_LEVEL,
        /**
         * Navigation item is a parent item.
         */
        PARENT,
        /**
         * Navigation item is a child item.
         */
        CHILD,
        /**
         * Navigation item is static.
         */
        STATIC

    }

    companion object {

        /**
         * Returns a count of visible items rendered in `SCNavigationMenuView`.
         *
         * @param data Items.
         * @return A count of visible items rendered in `SCNavigationMenuView`.
         */
        fun countVisibleItems(data: List<SCNavigationItem>): Int {
            // Counts at most three levels: top items, children of expanded items, and
            // grandchildren of expanded children. For example, two top items where the first is
            // expanded with three children, one of them expanded with two, give 2 + 3 + 2 = 7.
            var count = 0
            for (item: SCNavigationItem in data) {
                count++
                if (item.isExpanded && item.hasChildren()) {
                    for (child in item.children) {
                        count++
                        if (child.isExpanded && child.hasChildren()) {
                            count += child.children.size
                        }
                    }
                }
            }
            return count
        }

        /**
         * Expands all items included in array of item links.
         *
         * @param list Array of navigation items.
         * @param links Array of item links.
         */
        fun expandItems(list: List<SCNavigationItem>?, links: List<String>) {
            if (list != null) {
                for (item in list) {
                    // The last link names the target item itself, so only the items matching
                    // earlier links are expanded. Recursion goes only into matched items. An empty
                    // links list matches nothing, so the last-element lookup is never reached.
                    if (links.contains(item.link) && item.link !=
                        links[links.size - 1]
                    ) {
                        item.isExpanded = true
                        expandItems(item.children, links)
                    }
                }
            }
        }

        /**
         * Returns a `SCNavigationItem` at the specified position in rendered `SCNavigationMenuView`.
         *
         * @param data Items.
         * @param index Position
         * @return An `SCNavigationItem` at the specified position in rendered `SCNavigationMenuView`,
         * or `null` if position is outside boundaries.
         */
        fun getItem(
            data: List<SCNavigationItem>,
            index: Int
        ): SCNavigationItem? {
            var currIndex = 0
            // Unlike the other lookups, this walks children whether or not their parent is
            // expanded.
            for (item in data) {
                if (currIndex == index) {
                    return item
                }
                if (item.hasChildren()) {
                    currIndex += 1
                    for (child in item.children) {
                        if (currIndex == index) {
                            return child
                        }
                        if (child.hasChildren()) {
                            if (currIndex + child.children.size >= index) {
                                for (lc in child.children) {
                                    currIndex += 1
                                    if (currIndex == index) {
                                        return lc
                                    }
                                }
                            } else {
                                currIndex += child.children.size + 1
                            }
                        } else {
                            currIndex += 1
                        }
                    }
                } else {
                    currIndex += 1
                }
            }
            return null
        }

        /**
         * Returns the visible item at the specified position together with its
         * position among its siblings, or `null` if there is none.
         */
        fun getVisibleItem(
            data: List<SCNavigationItem>,
            index: Int
        ): SCNavigationMenuEntry? {
            // counter, tmpCounter and lcTmpCounter give a 1-based place among siblings, while
            // countIndex tracks the visible row. For example, A is expanded with B and C, followed
            // by D. Rows 0 to 3 give A (1 of 2), B (1 of 2), C (2 of 2) and D (2 of 2).
            var counter = 0
            var countIndex = 0
            for (item in data) {
                counter++
                if (countIndex == index) {
                    return SCNavigationMenuEntry(
                        item,
                        SCNavigationItemPosition(counter, data.size)
                    )
                }
                if (item.isExpanded) {
                    var tmpCounter = 0
                    for (child in item.children) {
                        tmpCounter++
                        countIndex++
                        if (countIndex == index) {
                            return SCNavigationMenuEntry(
                                child,
                                SCNavigationItemPosition(
                                    tmpCounter,
                                    item.children.size
                                )
                            )
                        }
                        if (child.isExpanded) {
                            var lcTmpCounter = 0
                            for (lc in child.children) {
                                lcTmpCounter++
                                countIndex += 1
                                if (countIndex == index) {
                                    return SCNavigationMenuEntry(
                                        lc,
                                        SCNavigationItemPosition(
                                            lcTmpCounter,
                                            child.children.size
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                // Steps past the current top-level row, because rows for its visible children were
                // already counted above.
                countIndex += 1
            }
            return null
        }

        /**
         * Returns position of an `SCNavigationItem` with specified link
         * in rendered `SCNavigationMenuView`.
         *
         * @param data Items.
         * @param link Link to searched item.
         * @return Position of an `SCNavigationItem` with specified link
         * in rendered `SCNavigationMenuView`, or `-1`
         * if item was not found.
         */
        fun getVisibleItemPosition(
            data: List<SCNavigationItem>,
            link: String
        ): Int {
            // Uses the same row order as getVisibleItem and returns the first match. A link under
            // a collapsed parent, or below the third level, gives -1.
            var index = 0
            for (item in data) {
                if (item.link == link) {
                    return index
                }
                if (item.isExpanded) {
                    for (child in item.children) {
                        index++
                        if (child.link == link) {
                            return index
                        }
                        if (child.isExpanded) {
                            for (lc in child.children) {
                                index += 1
                                if (lc.link == link) {
                                    return index
                                }
                            }
                        }
                    }
                }
                index += 1
            }
            return -1
        }

    }

}
