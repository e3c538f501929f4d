<?xml version="1.0"?>
<!-- Makes a node's Metadata XML (a <metadata> with its <sub-component>s) the agile data the Agile
     connector publishes: an <item> for each component with all its fields, its number (else its name),
     revision and Description; its sub-components are its child items. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <agile-data><xsl:apply-templates select="metadata|sub-component"/></agile-data>
  </xsl:template>

  <xsl:template match="metadata|sub-component">
    <item>
      <xsl:copy-of select="@*[name() != 'origin']"/>
      <xsl:if test="not(@number)"><xsl:attribute name="number"><xsl:value-of select="@name"/></xsl:attribute></xsl:if>
      <xsl:if test="not(@revision)"><xsl:attribute name="revision"><xsl:value-of select="@rev"/></xsl:attribute></xsl:if>
      <xsl:attribute name="Description"><xsl:value-of select="@description"/></xsl:attribute>
      <xsl:apply-templates select="sub-component"/>
    </item>
  </xsl:template>
</xsl:stylesheet>
