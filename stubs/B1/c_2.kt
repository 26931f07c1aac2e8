// Stand-in for datatransport's LogEventDropped.Reason under its obfuscated name: the same enum as app.metrics.DropReason.
package B1

typealias c_2 = app.metrics.DropReason
