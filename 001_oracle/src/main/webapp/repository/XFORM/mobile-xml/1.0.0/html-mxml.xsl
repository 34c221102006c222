<?xml version="1.0" encoding="UTF-8"?>
<!-- MobileXML (SimpleResult, its links already rewritten by the annotators) to HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsljava="xalan://oracle.panama.core.xform.XSLJava" exclude-result-prefixes="xsljava">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="(//SimpleTitle|//SimpleContainer/@title)[1]"/></title></head>
      <body><xsl:apply-templates select="//SimpleResult/*"/></body>
    </html>
  </xsl:template>
  <xsl:template match="SimpleContainer"><div><xsl:apply-templates/></div></xsl:template>
  <xsl:template match="SimpleTitle"><h1><xsl:apply-templates/></h1></xsl:template>
  <xsl:template match="SimpleText"><xsl:apply-templates/></xsl:template>
  <xsl:template match="SimpleTextItem|SimpleStrong|SimpleEm"><p><xsl:apply-templates/></p></xsl:template>
  <xsl:template match="SimpleBreak"><br/></xsl:template>
  <xsl:template match="SimpleHref"><a href="{@target}"><xsl:apply-templates/></a></xsl:template>
  <xsl:template match="SimpleImage"><img src="{xsljava:processImage(., '')/@src}" alt="{@alt}"/></xsl:template>
  <xsl:template match="SimpleMenu">
    <xsl:if test="@title"><p><xsl:value-of select="@title"/></p></xsl:if>
    <ul><xsl:apply-templates/></ul>
  </xsl:template>
  <xsl:template match="SimpleMenuItem">
    <li><xsl:choose>
      <xsl:when test="@target"><a href="{@target}"><xsl:apply-templates/></a></xsl:when>
      <xsl:otherwise><xsl:apply-templates/></xsl:otherwise>
    </xsl:choose></li>
  </xsl:template>
  <xsl:template match="SimpleForm">
    <form method="post" action="{@target}">
      <xsl:apply-templates/>
      <input type="submit" value="OK"/>
    </form>
  </xsl:template>
  <xsl:template match="SimpleFormItem">
    <p><xsl:apply-templates/>
      <input type="text" name="{@name}" value="{@default}"/></p>
  </xsl:template>
</xsl:stylesheet>
