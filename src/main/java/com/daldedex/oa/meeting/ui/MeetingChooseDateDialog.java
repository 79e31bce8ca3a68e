/*
 * Declares a class with no fields or methods; nothing in it runs.
 */
package com.daldedex.oa.meeting.ui;

public class MeetingChooseDateDialog
{
}
