// Stand-in for the com.oocourse.elevator1 input/output library: the type that
// ElevatorInput.nextRequest() returns.
package com.oocourse.elevator1;

public abstract class Request {
}
