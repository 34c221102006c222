<?xml version="1.0" encoding="UTF-8"?>
<!--
  Converts an SRGS XML grammar (application/vnd.oracle.srgs+xml) to GSL, the text grammar of the
  Motorola and VoiceGenie voice gateways (grammar adaptation servlet, /vgrammar).
  Parameters: uid names the voice root grammar; context "link" or "choice" adds an empty slot to it;
  mode (voice or dtmf) applies when the grammar gives none.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:param name="uid"/>
  <xsl:param name="context"/>
  <xsl:param name="mode"/>

  <xsl:variable name="upper" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'"/>
  <xsl:variable name="lower" select="'abcdefghijklmnopqrstuvwxyz'"/>
  <xsl:variable name="grammar" select="/*[local-name()='grammar']"/>
  <xsl:variable name="dtmf" select="$grammar/@mode = 'dtmf' or (not($grammar/@mode) and $mode = 'dtmf')"/>

  <xsl:template match="/*[local-name()='grammar']">
    <xsl:if test="string(@root) != '' and not($dtmf)">
      <xsl:text>.RootGrammar</xsl:text>
      <xsl:value-of select="$uid"/>
      <xsl:text> ( </xsl:text>
      <xsl:call-template name="name"><xsl:with-param name="id" select="@root"/></xsl:call-template>
      <xsl:text> ) </xsl:text>
      <xsl:if test="$context = 'link' or $context = 'choice'">
        <xsl:value-of select="concat('{ &lt; ', $uid, 'DummySlot &quot;&quot; &gt; } ')"/>
      </xsl:if>
      <xsl:text>&#10;</xsl:text>
    </xsl:if>
    <xsl:apply-templates select="*[local-name()='rule']"/>
  </xsl:template>

  <!-- A rule becomes "Name ( ... )"; a public one gets a leading dot. -->
  <xsl:template match="*[local-name()='rule']">
    <xsl:if test="@scope = 'public'">.</xsl:if>
    <xsl:call-template name="name"><xsl:with-param name="id" select="@id"/></xsl:call-template>
    <xsl:text> ( </xsl:text>
    <xsl:apply-templates/>
    <xsl:text> )&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="text()[normalize-space() != ''] | *[local-name()='token']">
    <xsl:text> ( </xsl:text>
    <xsl:call-template name="words"><xsl:with-param name="text" select="normalize-space(translate(., concat($upper, '.,;:!?'), concat($lower, '      ')))"/></xsl:call-template>
    <xsl:text> ) </xsl:text>
  </xsl:template>

  <xsl:template match="text()"/>

  <xsl:template match="*[local-name()='one-of']">
    <xsl:text> [ </xsl:text>
    <xsl:apply-templates select="*[local-name()='item']"/>
    <xsl:text> ] </xsl:text>
  </xsl:template>

  <!-- repeat="n", "m-n" or "m-": required copies, then optional (?) or open (*, +) ones. -->
  <xsl:template match="*[local-name()='item']">
    <xsl:text> ( </xsl:text>
    <xsl:choose>
      <xsl:when test="contains(@repeat, '-')">
        <xsl:call-template name="repeat">
          <xsl:with-param name="low" select="number(substring-before(@repeat, '-'))"/>
          <xsl:with-param name="up" select="substring-after(@repeat, '-')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="string(@repeat) != ''">
        <xsl:call-template name="repeat">
          <xsl:with-param name="low" select="number(@repeat)"/>
          <xsl:with-param name="up" select="@repeat"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:apply-templates/></xsl:otherwise>
    </xsl:choose>
    <xsl:text> ) </xsl:text>
  </xsl:template>

  <xsl:template name="repeat">
    <xsl:param name="low"/>
    <xsl:param name="up"/>
    <xsl:choose>
      <xsl:when test="$low = 0 and $up = ''">
        <xsl:text> *( </xsl:text><xsl:apply-templates/><xsl:text> ) </xsl:text>
      </xsl:when>
      <xsl:when test="$low = 1 and $up = ''">
        <xsl:text> +( </xsl:text><xsl:apply-templates/><xsl:text> ) </xsl:text>
      </xsl:when>
      <xsl:when test="$low = 0 and $up > 0">
        <xsl:text> ?( </xsl:text><xsl:apply-templates/><xsl:text> ) </xsl:text>
        <xsl:call-template name="repeat">
          <xsl:with-param name="low" select="0"/>
          <xsl:with-param name="up" select="$up - 1"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="$low > 0">
        <xsl:text> ( </xsl:text><xsl:apply-templates/><xsl:text> ) </xsl:text>
        <xsl:call-template name="repeat">
          <xsl:with-param name="low" select="$low - 1"/>
          <xsl:with-param name="up"><xsl:if test="$up != ''"><xsl:value-of select="$up - 1"/></xsl:if></xsl:with-param>
        </xsl:call-template>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <!-- A local reference "#city" names the rule City; other references are left out. -->
  <xsl:template match="*[local-name()='ruleref']">
    <xsl:if test="starts-with(@uri, '#') and not(@special)">
      <xsl:text> </xsl:text>
      <xsl:call-template name="name"><xsl:with-param name="id" select="substring(@uri, 2)"/></xsl:call-template>
      <xsl:text> </xsl:text>
    </xsl:if>
  </xsl:template>

  <!-- In the root rule "a=1;b=2" fills slots a and b; elsewhere it is returned. -->
  <xsl:template match="*[local-name()='tag']">
    <xsl:text> { </xsl:text>
    <xsl:choose>
      <xsl:when test="ancestor::*[local-name()='rule']/@id = $grammar/@root">
        <xsl:call-template name="slots"><xsl:with-param name="tag" select="string(.)"/></xsl:call-template>
      </xsl:when>
      <xsl:when test="contains(., '=')">
        <xsl:text>return([</xsl:text>
        <xsl:call-template name="slots"><xsl:with-param name="tag" select="string(.)"/></xsl:call-template>
        <xsl:text>])</xsl:text>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="concat('return(', ., ')')"/></xsl:otherwise>
    </xsl:choose>
    <xsl:text> } </xsl:text>
  </xsl:template>

  <xsl:template name="slots">
    <xsl:param name="tag"/>
    <xsl:variable name="first" select="substring-before(concat($tag, ';'), ';')"/>
    <xsl:if test="contains($first, '=')">
      <xsl:value-of select="concat('&lt; ', normalize-space(substring-before($first, '=')), ' ', normalize-space(substring-after($first, '=')), ' &gt; ')"/>
    </xsl:if>
    <xsl:if test="contains($tag, ';')">
      <xsl:call-template name="slots"><xsl:with-param name="tag" select="substring-after($tag, ';')"/></xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template name="name">
    <xsl:param name="id"/>
    <xsl:value-of select="concat(translate(substring($id, 1, 1), $lower, $upper), substring($id, 2))"/>
  </xsl:template>

  <!-- Voice words as they are; in dtmf mode each key becomes dtmf-1 ... dtmf-star, dtmf-pound. -->
  <xsl:template name="words">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="not($dtmf)"><xsl:value-of select="$text"/></xsl:when>
      <xsl:when test="$text != ''">
        <xsl:variable name="key" select="substring($text, 1, 1)"/>
        <xsl:choose>
          <xsl:when test="$key = '*'">dtmf-star </xsl:when>
          <xsl:when test="$key = '#'">dtmf-pound </xsl:when>
          <xsl:when test="$key != ' '"><xsl:value-of select="concat('dtmf-', $key, ' ')"/></xsl:when>
        </xsl:choose>
        <xsl:call-template name="words"><xsl:with-param name="text" select="substring($text, 2)"/></xsl:call-template>
      </xsl:when>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
