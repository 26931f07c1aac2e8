// Stand-in for recyclerview's StaggeredGridLayoutManager.LazySpanLookup.FullSpanItem.
package staggered

/**
 * Keeps only the position, while FullSpanItem also holds the gap direction and the gaps per span.
 */
class SpanItem(@JvmField var position: Int)
