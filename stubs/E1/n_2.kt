// Stand-in for datatransport's Uploader under its obfuscated name: c is its event store, i its client health metrics store.
package E1

class n_2(@JvmField val c: Any?, @JvmField val i: Any?)
