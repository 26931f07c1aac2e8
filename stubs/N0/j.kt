// Stand-in for WorkManager's StartStopToken (the work id a Processor stops) under its obfuscated name.
package N0

class j
