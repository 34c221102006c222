<?xml version="1.0" encoding="UTF-8"?>
<!--
  Adapts an SRGS XML grammar (application/vnd.oracle.srgs+xml) for a plain VoiceXML 2.0 gateway,
  which reads SRGS itself (grammar adaptation servlet, /vgrammar): the grammar is copied, and the
  parameters version, xml:lang, mode, root, tag-format and xml:base fill the attributes of the
  grammar element that it does not give.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:param name="version"/>
  <xsl:param name="xml:lang"/>
  <xsl:param name="mode"/>
  <xsl:param name="root"/>
  <xsl:param name="tag-format"/>
  <xsl:param name="xml:base"/>

  <xsl:template match="/*[local-name()='grammar']">
    <xsl:copy>
      <xsl:if test="$version != ''">
        <xsl:attribute name="version"><xsl:value-of select="$version"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$xml:lang != ''">
        <xsl:attribute name="xml:lang"><xsl:value-of select="$xml:lang"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$mode != ''">
        <xsl:attribute name="mode"><xsl:value-of select="$mode"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$root != ''">
        <xsl:attribute name="root"><xsl:value-of select="$root"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$tag-format != ''">
        <xsl:attribute name="tag-format"><xsl:value-of select="$tag-format"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="$xml:base != ''">
        <xsl:attribute name="xml:base"><xsl:value-of select="$xml:base"/></xsl:attribute>
      </xsl:if>
      <!-- the grammar's own attributes come last and so win -->
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="@* | node()">
    <xsl:copy><xsl:apply-templates select="@* | node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
