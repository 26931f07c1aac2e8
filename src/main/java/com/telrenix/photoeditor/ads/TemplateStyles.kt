package com.telrenix.photoeditor.ads

/**
 * Styles for a TemplateView; TemplateView.setStyles takes it but keeps no styles.
 */
class TemplateStyles
