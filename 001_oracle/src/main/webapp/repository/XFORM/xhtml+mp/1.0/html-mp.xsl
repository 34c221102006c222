<?xml version="1.0" encoding="UTF-8"?>
<!-- The annotated XHTML Mobile Profile view to HTML: XHTML elements are copied without the annotations,
     XForms controls become fields named by their extra:uid in a form that posts back to the
     transcoder (the html element's extra:iaswhref). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:h="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.w3.org/2002/xforms/cr"
    xmlns:extra="urn:oracle:iasw-internal:mxml.1.0" exclude-result-prefixes="h xf extra">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/"><xsl:apply-templates select="//h:html[1]"/></xsl:template>
  <xsl:template match="h:*">
    <xsl:element name="{local-name()}"><xsl:apply-templates select="@*|node()"/></xsl:element>
  </xsl:template>
  <xsl:template match="@*[namespace-uri()='']"><xsl:copy/></xsl:template>
  <xsl:template match="h:html/@profile" priority="1"/>
  <xsl:template match="@*"/>
  <xsl:template match="extra:param|extra:script|h:script|h:style|h:object|xf:model|xf:hint|xf:help|xf:alert" priority="1"/>
  <xsl:template match="extra:*"><xsl:apply-templates/></xsl:template>
  <!-- an image object the view chose for the device: the image at its /image servlet URL -->
  <xsl:template match="h:object[@extra:type='image' and @extra:supported='true']" priority="2">
    <img src="{@extra:iaswdata}" alt="{normalize-space()}"/>
  </xsl:template>
  <xsl:template match="h:a/@href[../@extra:iaswhref]">
    <xsl:attribute name="href"><xsl:value-of select="../@extra:iaswhref"/></xsl:attribute>
  </xsl:template>
  <!-- a form goes back through the SDK too, with the view's hidden fields -->
  <xsl:template match="h:form/@action[../@extra:iaswaction]">
    <xsl:attribute name="action"><xsl:value-of select="../@extra:iaswaction"/></xsl:attribute>
  </xsl:template>
  <xsl:template match="h:form/extra:param[@extra:hidden='true']" priority="2">
    <input type="hidden" name="{@extra:name}" value="{@extra:value}"/>
  </xsl:template>
  <!-- a navigation list: its label, then its items as links -->
  <xsl:template match="h:nl">
    <xsl:apply-templates select="h:label"/><ul><xsl:apply-templates select="h:li"/></ul>
  </xsl:template>
  <xsl:template match="h:nl/h:label"><p><xsl:apply-templates/></p></xsl:template>
  <xsl:template match="h:li[@href]">
    <li><a href="{@extra:iaswhref}{@href[not(../@extra:iaswhref)]}"><xsl:apply-templates/></a></li>
  </xsl:template>
  <xsl:template match="h:body">
    <body>
      <xsl:choose>
        <xsl:when test=".//xf:*[@extra:uid]">
          <form method="post" action="{/h:html/@extra:iaswhref}"><xsl:apply-templates/></form>
        </xsl:when>
        <xsl:otherwise><xsl:apply-templates/></xsl:otherwise>
      </xsl:choose>
    </body>
  </xsl:template>
  <xsl:template match="xf:label"><xsl:apply-templates/></xsl:template>
  <xsl:template match="xf:input|xf:secret|xf:textarea">
    <p><label><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text>
      <input name="{@extra:uid}" value="{@extra:value}">
        <xsl:if test="self::xf:secret"><xsl:attribute name="type">password</xsl:attribute></xsl:if>
      </input></label></p>
  </xsl:template>
  <xsl:template match="xf:select1|xf:select">
    <p><label><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text>
      <select name="{@extra:uid}">
        <xsl:if test="self::xf:select"><xsl:attribute name="multiple">multiple</xsl:attribute></xsl:if>
        <xsl:for-each select=".//xf:item">
          <option value="{@extra:value}">
            <xsl:if test="@extra:selected = 'true'"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:value-of select="normalize-space(xf:label)"/>
          </option>
        </xsl:for-each>
      </select></label></p>
  </xsl:template>
  <xsl:template match="xf:submit|xf:trigger">
    <p><input type="submit" name="{@extra:uid}" value="{normalize-space(xf:label)}"/></p>
  </xsl:template>
  <xsl:template match="xf:output">
    <p><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text><xsl:value-of select="@extra:value"/></p>
  </xsl:template>
  <xsl:template match="xf:*"><div><xsl:apply-templates/></div></xsl:template>
</xsl:stylesheet>
