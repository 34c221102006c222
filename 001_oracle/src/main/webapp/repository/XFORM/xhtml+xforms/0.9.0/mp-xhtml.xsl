<?xml version="1.0" encoding="UTF-8"?>
<!-- The annotated XHTML+XForms view to XHTML Mobile Profile: XHTML elements are copied, XForms controls become
     form fields named XF<extra:uid> in a form that posts back to the transcoder. -->
<xsl:stylesheet version="1.0" xmlns="http://www.w3.org/1999/xhtml" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:h="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.w3.org/2002/xforms/cr"
    xmlns:extra="urn:oracle:iasw-internal:mxml.1.0" exclude-result-prefixes="h xf extra">
  <xsl:output method="xml" encoding="UTF-8" doctype-public="-//WAPFORUM//DTD XHTML Mobile 1.0//EN"
      doctype-system="http://www.wapforum.org/DTD/xhtml-mobile10.dtd"/>
  <xsl:variable name="form" select="//*[@midTierURI][1]"/>
  <xsl:template match="/"><xsl:apply-templates select="//h:html[1]"/></xsl:template>
  <xsl:template match="h:*">
    <xsl:element name="{local-name()}" namespace="http://www.w3.org/1999/xhtml"><xsl:apply-templates select="@*|node()"/></xsl:element>
  </xsl:template>
  <xsl:template match="@*[namespace-uri()='']"><xsl:copy/></xsl:template>
  <xsl:template match="@*"/>
  <xsl:template match="h:a[@extra:iaswhref]|h:a[@extra:abshref]">
    <a href="{(@extra:iaswhref|@extra:abshref)[1]}"><xsl:apply-templates/></a>
  </xsl:template>
  <xsl:template match="h:script|h:style|h:object|xf:model|xf:hint|xf:help|xf:alert"/>
  <xsl:template match="h:body">
    <body>
      <xsl:choose>
        <xsl:when test=".//xf:*[@extra:uid] and $form">
          <form method="post" action="{$form/@midTierURI}{$form/@sessionString}">
            <xsl:call-template name="query">
              <xsl:with-param name="q" select="string($form/@midTierQP)"/>
            </xsl:call-template>
            <xsl:apply-templates/>
          </form>
        </xsl:when>
        <xsl:otherwise><xsl:apply-templates/></xsl:otherwise>
      </xsl:choose>
    </body>
  </xsl:template>
  <!-- the mid-tier query parameters (PAxfdoc, PAckey ...) as hidden fields -->
  <xsl:template name="query">
    <xsl:param name="q"/>
    <xsl:if test="contains($q, '=')">
      <xsl:variable name="pair" select="substring-before(concat($q, '&amp;'), '&amp;')"/>
      <input type="hidden" name="{substring-before($pair, '=')}" value="{substring-after($pair, '=')}"/>
      <xsl:call-template name="query">
        <xsl:with-param name="q" select="substring-after($q, '&amp;')"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>
  <xsl:template match="xf:label"><xsl:apply-templates/></xsl:template>
  <xsl:template match="xf:input|xf:secret|xf:textarea">
    <p><label><xsl:apply-templates select="xf:label"/>
      <input type="{substring('password', 1, 8 * boolean(self::xf:secret))}{substring('text', 1, 4 * not(self::xf:secret))}"
             name="XF{@extra:uid}" value="{@extra:value}"/></label></p>
  </xsl:template>
  <xsl:template match="xf:select1|xf:select">
    <p><label><xsl:apply-templates select="xf:label"/>
      <select name="XF{@extra:uid}">
        <xsl:if test="self::xf:select"><xsl:attribute name="multiple">multiple</xsl:attribute></xsl:if>
        <xsl:for-each select=".//xf:item">
          <option value="{xf:value}">
            <xsl:if test="@extra:selected = 'true' or string(xf:value) = string(ancestor::*[@extra:uid][1]/@extra:value)">
              <xsl:attribute name="selected">selected</xsl:attribute>
            </xsl:if>
            <xsl:value-of select="xf:label"/>
          </option>
        </xsl:for-each>
      </select></label></p>
  </xsl:template>
  <xsl:template match="xf:submit|xf:trigger">
    <p><input type="submit" name="XF{@extra:uid}" value="{normalize-space(xf:label)}"/></p>
  </xsl:template>
  <xsl:template match="xf:output">
    <span><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text><xsl:value-of select="@extra:value"/></span>
  </xsl:template>
  <xsl:template match="xf:*"><div><xsl:apply-templates/></div></xsl:template>
</xsl:stylesheet>
