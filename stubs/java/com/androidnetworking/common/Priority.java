/* Stand-in for Fast-Android-Networking (see AndroidNetworking): a request's priority. */
package com.androidnetworking.common;

public enum Priority
{
    LOW, MEDIUM, HIGH, IMMEDIATE
}
