f
