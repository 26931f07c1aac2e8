// Stand-in for datatransport's TransportContext.
package app.transport

class TransportTarget
