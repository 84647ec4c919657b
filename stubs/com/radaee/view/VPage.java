/*
 * Stand-in for the Radaee PDF SDK's VPage (a commercial viewer that no registry serves): a page as
 * laid out on screen, which a listener is told about. PDFLayoutView keeps its pages itself here.
 */
package com.radaee.view;

public class VPage {
}
