/*
 * Stand-in for the Radaee PDF SDK's PDFLayout (a commercial viewer that no registry serves): the
 * page layout a listener is told about. Its layout is done by PDFLayoutView here.
 */
package com.radaee.view;

public class PDFLayout {
}
