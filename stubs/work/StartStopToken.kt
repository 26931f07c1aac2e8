// Stand-in for WorkManager's StartStopToken (the work id a Processor stops), newer than WorkManager 2.7.1.
package work

class StartStopToken
